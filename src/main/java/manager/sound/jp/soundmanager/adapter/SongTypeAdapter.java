/*
 * Shows each song type with its local name in one label and a second label in English or the local
 * name, depending on the activity's language. The position last given to setSelect gets yellow
 * text in the first label and the others get dark text.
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

public class SongTypeAdapter extends ArrayAdapter<SongTypeObj> {
    private MainActivity context;
    /**
     * Not initialised, so it is 0 and row 0 is drawn as selected before any setSelect call.
     */
    private int selectIndex;
    private ArrayList<SongTypeObj> arrData;
    private AQuery listQuery;

    public SongTypeAdapter(MainActivity context, int resourceLayout, ArrayList<SongTypeObj> arrMenu) {
        super(context, resourceLayout, arrMenu);
        this.context = context;
        this.arrData = arrMenu;
        this.listQuery = new AQuery(context);
    }

    public void setSelect(int idx) {
        this.selectIndex = idx;
        // Makes getView run again for the visible rows so the highlight moves to the new position.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_simple_list3, null);
        }
        SongTypeObj item = arrData.get(position);
        AQuery aq = listQuery.recycle(convertView);
        // lblSongType always gets the local name; only lblMessage follows the language.
        aq.id(R.id.lblSongType).text(item.name);
        if (context.currentLanguage.equalsIgnoreCase(Locale.ENGLISH.getLanguage())){
            aq.id(R.id.lblMessage).text(item.engName);
        } else {
            aq.id(R.id.lblMessage).text(item.name);
        }

        if (position == selectIndex){
            aq.id(R.id.lblSongType).textColorId(R.color.cmn_yellow);
        } else {
            aq.id(R.id.lblSongType).textColorId(R.color.cmn_dark);
        }


        return convertView;
    }
}
