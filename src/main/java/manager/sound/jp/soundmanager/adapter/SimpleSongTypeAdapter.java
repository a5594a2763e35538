/*
 * Lists song types as single-label rows, picking the English or local name from the activity's
 * current language. The row at the position last given to setSelect is coloured orange and every
 * other row green.
 */
package manager.sound.jp.soundmanager.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Locale;

import manager.sound.jp.soundmanager.MainActivity;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.model.SongTypeObj;

public class SimpleSongTypeAdapter extends ArrayAdapter<SongTypeObj> {
    private MainActivity context;
    private ArrayList<SongTypeObj> arrData;
    private AQuery listQuery;
    /**
     * Starts at -1, which no position equals, so all rows begin green.
     */
    private int selectIndex = -1;

    public SimpleSongTypeAdapter(MainActivity context, int resourceLayout, ArrayList<SongTypeObj> arrMenu) {
        super(context, resourceLayout, arrMenu);
        this.context = context;
        this.arrData = arrMenu;
        this.listQuery = new AQuery(context);
    }

    public void setSelect(int idx) {
        this.selectIndex = idx;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_demo_list_course, null);
        }
        SongTypeObj item = arrData.get(position);
        AQuery aq = listQuery.recycle(convertView);

        // The test compares case-insensitively against the language code of Locale.ENGLISH, so any
        // other value shows the local name.
        if (context.currentLanguage.equalsIgnoreCase(Locale.ENGLISH.getLanguage())){
            aq.id(R.id.lblContent).text(item.engName);
            aq.id(R.id.lblContent).textSize(45);
        } else {
            aq.id(R.id.lblContent).text(item.name);
        }

        // Colour is reset on every call because a recycled view would otherwise keep the previous
        // row's background.
        if (position == selectIndex){
            aq.id(R.id.lblContent).backgroundColorId(R.color.cmn_orange2);
        } else {
            aq.id(R.id.lblContent).backgroundColorId(R.color.cmn_green3);
        }


        return convertView;
    }
}
