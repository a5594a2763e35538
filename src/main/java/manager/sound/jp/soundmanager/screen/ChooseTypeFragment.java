/*
 * Shows a two-button screen: the left button opens the simple-mode category list and the right
 * button opens the home screen.
 */
package manager.sound.jp.soundmanager.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import manager.sound.jp.soundmanager.BaseFragment;
import manager.sound.jp.soundmanager.R;

public class ChooseTypeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_select_coupontype, null);

        // Bound to rootView so that the ids in setupUI are looked up inside this layout; setupUI
        // depends on it being set first.
        aQuery = new AQuery(context, rootView);

        setupUI();
        return rootView;
    }

    public void setupUI() {
        aQuery.id(R.id.btnLeft).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.pushFragments(new SimpleModeListCategoryFragment(), true, true);
            }
        });

        aQuery.id(R.id.btnRight).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes no arguments, unlike the demo-mode path from the coupon screen into
                // HomeFragment.
                context.pushFragments(new HomeFragment(), true, true);
            }
        });
    }
}
