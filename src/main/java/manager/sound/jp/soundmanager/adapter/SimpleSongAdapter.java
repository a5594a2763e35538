/*
 * Draws each song as a numbered row whose title follows the activity's current language. A
 * play-state label shows on the one position last passed to setSelect, which also redraws the
 * list.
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
import manager.sound.jp.soundmanager.model.SongObj;

public class SimpleSongAdapter extends ArrayAdapter<SongObj> {
    private MainActivity context;
    private ArrayList<SongObj> arrData;
    private AQuery listQuery;
    /**
     * -1 matches no position, so no label shows until setSelect is called.
     */
    private int selectIndex = -1;

    public SimpleSongAdapter(MainActivity context, int resourceLayout, ArrayList<SongObj> arrMenu) {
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
            convertView = context.getLayoutInflater().inflate(R.layout.item_demo_song, null);
        }
        SongObj item = arrData.get(position);
        // Rebinds the one shared AQuery to this row view instead of creating a new one per call.
        AQuery aq = listQuery.recycle(convertView);


        if (context.currentLanguage.equalsIgnoreCase(Locale.ENGLISH.getLanguage())){
            // Numbering is one-based: position 0 becomes "1   " followed by the name.
            aq.id(R.id.lblSongName).text(position + 1 + "   " + item.engName);
        } else {
            aq.id(R.id.lblSongName).text(position + 1 + "   " + item.title);
        }

        // Both branches matter because rows are recycled and would otherwise keep another
        // position's label.
        if (position == selectIndex){
            aq.id(R.id.lblPlayState).visible();
        } else {
            aq.id(R.id.lblPlayState).invisible();
        }

        return convertView;
    }
}
