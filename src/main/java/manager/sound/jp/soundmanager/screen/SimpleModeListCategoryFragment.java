/*
 * Shows a grid of categories fetched from the server, arranged in a fixed order of category ids.
 * onCreateView inflates the layout and sets up the back button and grid in setupUI, then starts
 * loadData, which requests the list with the stored token. On success, mapData filters and
 * reorders the parsed server list, and bindListCategory puts the result in the grid. Tapping a
 * tile pushes SimpleModeDetailCategoryFragment with the chosen category and a background picked
 * from its grid position.
 */
package manager.sound.jp.soundmanager.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import manager.sound.jp.soundmanager.BaseFragment;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.adapter.SimpleCategoryAdapter;
import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.model.CategoryObj;
import manager.sound.jp.soundmanager.network.APIClient;
import manager.sound.jp.soundmanager.network.APIClientListener;
import manager.sound.jp.soundmanager.network.ParserUtil;

public class SimpleModeListCategoryFragment extends BaseFragment {
	GridView gridViewCategory;
	SimpleCategoryAdapter simpleCategoryAdapter;
	ArrayList<CategoryObj> listCategory;
	ArrayList<CategoryObj> listCategoryServer;
	List<String> listFixIndexCategoryId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_demo_category, null);
		aQuery = new AQuery(context, rootView);
		// setupUI must come first, because bindListCategory, run from the load callback, needs the
		// gridViewCategory assigned there.
		setupUI();
		loadData();

		return rootView;
	}

	public void setupUI() {
		// Only English swaps the back button and title images; every other language keeps the
		// images set in the layout.
		if (context.currentLanguage.equalsIgnoreCase("en")) {
			aQuery.id(R.id.btnBack).image(R.drawable.btn_back_en);
			aQuery.id(R.id.imgTitle).image(R.drawable.img_demo_title_eng);
		}

		aQuery.id(R.id.btnBack).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.onBackPressed();
			}
		});

		gridViewCategory = rootView
				.findViewById(R.id.gridViewCategory);
	}

	private void loadData() {
		// Sets the shared duration that GenAudioTrack reads when it sizes its tone buffer, so
		// tones generated after this screen opens use a factor of 1.
		Contants.DEFAULT_SONG_DURATION = 1;

		// Categories are shown in this fixed order
		listFixIndexCategoryId = Arrays
				.asList("category561cbdf2037a6", "category561cbe05a78c2",
						"category561cbe1d3d4f6", "category561cbe361a28c",
						"category561cbdc6941d7", "category561cbe0d973ce",
						"category561cbe27b03a7", "category561cbe3c757b4",
						"category561cbdfab68e1", "category561cbe157485b",
						"category561cbe2dce532", "category561cbe430b678");

		String token = context.sharePref.getString(Contants.KEY_TOKEN);
		APIClient.getListCategory(token, new APIClientListener() {

			@Override
			public void onSuccess(Object response) {
				hideLoading();
				listCategoryServer = ParserUtil.parserListCategory(response
						.toString());
				// mapData must run before bindListCategory, which hands listCategory to the
				// adapter.
				mapData();
				bindListCategory();
			}

			@Override
			public void onError(String error) {
				hideLoading();
				showToast(R.string.no_network_connection);
			}
		});
	}

	private void bindListCategory() {
		simpleCategoryAdapter = new SimpleCategoryAdapter(context, 0,
				listCategory);
		gridViewCategory.setAdapter(simpleCategoryAdapter);
		gridViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Bundle b = new Bundle();
				// Positions 0, 4, 8 and so on get the green background and all others get yellow,
				// as their tiles, so grid position decides the colour, not the category.
				if (pos % 4 != 0) {
					b.putInt(Contants.EXTRA_CATEGORY_COLOR,
							R.drawable.bg_cirlce_yellow);
				} else {
					b.putInt(Contants.EXTRA_CATEGORY_COLOR,
							R.drawable.bg_cirlce_green);
				}

				// pos indexes listCategory, the same list the adapter shows, so the tapped tile
				// and the passed category match.
				b.putSerializable(Contants.EXTRA_CATEGORY, listCategory.get(pos));
				context.pushFragments(new SimpleModeDetailCategoryFragment(), b,
						true, true);
			}
		});
	}

	/**
	 * Builds listCategory in the order of listFixIndexCategoryId. Ids the server did not return
	 * are skipped, and server categories outside the fixed list are dropped, so if only 10 of the
	 * 12 ids come back the grid shows 10 tiles.
	 */
	private void mapData() {
		listCategory = new ArrayList<CategoryObj>();

		for (String cateId : listFixIndexCategoryId) {
			CategoryObj cat = findCategory(cateId);
			if (cat != null) {
				listCategory.add(cat);
			}
		}
	}

	/**
	 * Linear, case-insensitive search of the server list; it returns the first match, or null when
	 * nothing matches.
	 */
	private CategoryObj findCategory(String catId) {
		CategoryObj obj = null;
		for (CategoryObj tmp : listCategoryServer) {
			if (tmp.cateroryId.equalsIgnoreCase(catId)) {
				obj = tmp;
				break;
			}
		}

		return obj;
	}
}
