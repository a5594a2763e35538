/*
 * Models a song group parsed from JSON, with a local name, an English name split off at the first
 * slash, an id and a song list that starts empty. Equality and hashing depend only on groupId and
 * ignore case, so these objects can serve as keys in hash collections by group.
 */
package manager.sound.jp.soundmanager.model;

import java.io.Serializable;
import java.util.ArrayList;

import manager.sound.jp.soundmanager.network.ParserUtil;

import org.json.JSONObject;

public class SongTypeObj implements Serializable{

	private static final long serialVersionUID = 1L;
	public String name;
	public String engName;
	public String groupId;
	public ArrayList<SongObj> listSong;
	
	public SongTypeObj (JSONObject obj){
		name = ParserUtil.getStringValue(obj, "groupname");
		if (name.contains("/")) {
			engName = name.substring(name.indexOf("/") + 1);
			name = name.substring(0, name.indexOf("/"));
		} else {
			engName = name;
		}
		groupId = ParserUtil.getStringValue(obj, "id");
		listSong = new ArrayList<SongObj> ();
	}
	
	/**
	 * Leaves groupId null, so equals must not be called on an instance built this way.
	 */
	public SongTypeObj (String n){
		name = n;
		listSong = new ArrayList<SongObj> ();
	}
	
	@Override
	public boolean equals(Object o) {
		// Groups with ids "ab" and "AB" compare equal; names and song lists play no part.
		return o != null && o instanceof SongTypeObj && this.groupId.equalsIgnoreCase(((SongTypeObj)o).groupId);
	}

	/**
	 * Follows equals: groups with the same groupId in any case hash alike.
	 */
	@Override
	public int hashCode() {
		return groupId == null ? 0 : groupId.toLowerCase().hashCode();
	}
}
