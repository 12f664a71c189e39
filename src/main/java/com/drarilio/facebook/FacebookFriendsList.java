/*
 * Holds two shared lists of friend profiles, invitable and invited, behind a lazily created
 * singleton, and turns either list into one pipe-separated string. Callers fill the lists with the
 * add methods, read them or their string forms, and empty both with clear. The getters hand out
 * the live lists, so changes made through them show up for every holder of the same instance.
 */
package com.drarilio.facebook;

import java.util.ArrayList;

public class FacebookFriendsList {
	private static FacebookFriendsList instance;
	private ArrayList<FacebookProfile> facebookInvitableFriendList;
	private ArrayList<FacebookProfile> facebookInvitedFriendList;
	private StringBuilder strFriendList;

	public static FacebookFriendsList getInstance(){
		if(instance == null){
			instance = new FacebookFriendsList();
		}
		return instance;
	}

	/**
	 * The constructor is public, so instances besides the singleton can be made, each starting
	 * with its own two empty lists.
	 */
	public FacebookFriendsList() {
		if(facebookInvitableFriendList == null)
			facebookInvitableFriendList = new ArrayList<FacebookProfile>();
		if(facebookInvitedFriendList == null)
			facebookInvitedFriendList = new ArrayList<FacebookProfile>();
	}

	public void addInvitableFriendToList(FacebookProfile friendProfile){
		facebookInvitableFriendList.add(friendProfile);
	}

	public void addInvitedFriendToList(FacebookProfile friendProfile){
		facebookInvitedFriendList.add(friendProfile);
	}

	public ArrayList<FacebookProfile> getInvitableFriendList() {
		return facebookInvitableFriendList;
	}

	public ArrayList<FacebookProfile> getInvitedFriendList() {
		return facebookInvitedFriendList;
	}

	public String getStringFormatInvitableFriendList(){
		return getStringFormat(facebookInvitableFriendList);
	}

	public String getStringFormatInvitedFriendList(){
		return getStringFormat(facebookInvitedFriendList);
	}

	// Format: "id1,id2,...|name1,name2,...|pic1,pic2,..."
	private String getStringFormat(ArrayList<FacebookProfile> friendList){
		StringBuilder id = new StringBuilder();
		StringBuilder name = new StringBuilder();
		StringBuilder picture = new StringBuilder();
		FacebookProfile facebookProfile;

		// One builder field is reused across calls and emptied first, and the returned String is
		// built from it with toString. Every value gets a trailing comma: profiles (1, Ann, p1)
		// and (2, Bo, p2) give "1,2,|Ann,Bo,|p1,p2,", and an empty list gives "||".
		if(strFriendList == null)
			strFriendList= new StringBuilder();
		else
			strFriendList.delete(0, strFriendList.length());

		for(int i=0;i<friendList.size();i++){
			facebookProfile = friendList.get(i);
			id.append(facebookProfile.getUserIdentifier());
			id.append(",");
			name.append(facebookProfile.getUserName());
			name.append(",");
			picture.append(facebookProfile.getPictureUrl());
			picture.append(",");
		}
		strFriendList.append(id);
		strFriendList.append("|");
		strFriendList.append(name);
		strFriendList.append("|");
		strFriendList.append(picture);

		return strFriendList.toString();
	}

	/**
	 * Empties the lists in place rather than replacing them, so references from earlier getter
	 * calls see the emptied lists.
	 */
	public void clear(){
		if(facebookInvitableFriendList != null){
			facebookInvitableFriendList.clear();
		}
		if(facebookInvitedFriendList != null){
			facebookInvitedFriendList.clear();
		}
	}
}
