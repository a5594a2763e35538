/*
 * Stores and restores a per-course song order in sharePref as a list of song ids keyed by course
 * id. saveOrder writes the ids; sortSongList reads them back and sorts the list in place through
 * sortSongInCourse.
 */
package manager.sound.jp.soundmanager.utils.soundutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import manager.sound.jp.soundmanager.MainActivity;
import manager.sound.jp.soundmanager.model.SongObj;

public class SongOrderSaveUtils {
	public static void saveOrder(MainActivity context, String courseId, ArrayList<SongObj> listSong){
		// An empty list writes nothing, so any previously saved order is kept.
		if (listSong.size() > 0) {
			//order
			ArrayList<String> listSongIds = new ArrayList<String>();
			for (int i = 0; i < listSong.size(); i++) {
				listSongIds.add(listSong.get(i).songId);
			}
			context.sharePref.putListString(courseId, listSongIds);
		}
	}
	
	public static void sortSongList(MainActivity context, String courseId, ArrayList<SongObj> listSong){
		if (listSong.size() > 0) {
			//order
			ArrayList<String> listOrder = new ArrayList<String>();
			if (context.sharePref.getListString(courseId) != null) {
				listOrder = context.sharePref.getListString(courseId);
			}

			if (listOrder != null) {
				sortSongInCourse(listOrder, listSong);
			}
		}
	}
	
	public static void sortSongInCourse(final ArrayList<String> listSortedIds, ArrayList<SongObj> listSong) {
		if (listSong.size() > 0) {
			Collections.sort(listSong, new Comparator<SongObj>() {
				@Override
				public int compare(SongObj lhs, SongObj rhs) {
					int a = listSortedIds.indexOf(lhs.songId);
					// Ids absent from the saved order rank 1000 and sort after the listed ones.
					// The sort is stable, so with order [b, a] the songs a, c, b become b, a, c.
					if (a == -1) {
						a = 1000;
					}
					int b = listSortedIds.indexOf(rhs.songId);
					if (b == -1) {
						b = 1000;
					}
					return a - b;
				}
			});
		}
	}
}
