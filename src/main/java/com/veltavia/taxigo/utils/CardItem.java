/*
 * Holds one saved taxi card: destination addresses in two languages, coordinates, media file
 * paths, note text and note images. Note images are kept twice, as noteImgPathList and as the
 * comma-joined noteImageNames string. addNoteImage and removeNoteImage rebuild the string from the
 * list, and parseNoteImgsPath rebuilds the list from the string. assignToMe copies another card's
 * fields and then reparses its image string, so after a copy the two forms match.
 */
package com.veltavia.taxigo.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CardItem {
	public int Id;
	public String chineseDestAddr;
	public String enDestAddr;
	public String audioFilePath;
	public String mapFilePath;
	public String photoFilePath;
	public String creater;
	public double destLog;// 目的地经度
	public double destLan;// 目的地纬度
	public double hereLog;// 当前位置经度
	public double hereLan;// 当前位置纬度
	public String createrIconName;// 图标名称
	public int createTime;// 时间戳
	public String noteText;
	public String noteImageNames;// 如："d.jpeg, e.png"
	public String destName;// 目的地名称
	public String destLanguageName;// 目的地名称对应的语言名称

	/**
	 * The list form of noteImageNames, kept in step with it by the methods below.
	 */
	public List<String> noteImgPathList = new ArrayList<String>();

	public void printfSelf() {
		Log.v("", "printSelf:Id=" + Id + ",chineseDestAddr=" + chineseDestAddr
				+ ",enDestAddr=" + enDestAddr);
		Log.v("", "audioFilePath=" + audioFilePath + ",mapFilePath="
				+ mapFilePath + ",photoFilePath=" + photoFilePath);
		Log.v("", "creater=" + creater + ",destLog=" + destLog + ",destLan="
				+ destLan);
		Log.v("", "hereLog=" + hereLog + ",hereLan=" + hereLan
				+ ",createrIconName=" + createrIconName);
		Log.v("", "createTime=" + createTime + ",noteText=" + noteText);
		Log.v("", "noteImageNames=" + noteImageNames);
		Log.v("", "destName=" + destName);
		Log.v("", "destLanguageName=" + destLanguageName);
	}

	public void clearData() {
		Log.v("", "88:clearData()");
		Id = 0;
		chineseDestAddr = null;
		enDestAddr = null;
		audioFilePath = null;
		mapFilePath = null;
		photoFilePath = null;
		creater = null;
		destLog = 0;// 目的地经度
		destLan = 0;// 目的地纬度
		createrIconName = null;// 图标名称
		createTime = 0;// 时间戳
		noteText = null;
		noteImageNames = null;// 如："d.jpeg, e.png"
		destName = null;// 目的地名称
		destLanguageName = null;// 目的地名称
		// Empties the list in place rather than replacing it, so any holder of this list reference
		// sees it cleared.
		while (noteImgPathList.size() > 0) {
			noteImgPathList.remove(0);
		}
	}

	public void assignToMe(CardItem item) {
		Id = item.Id;
		chineseDestAddr = item.chineseDestAddr;
		enDestAddr = item.enDestAddr;
		audioFilePath = item.audioFilePath;
		mapFilePath = item.mapFilePath;
		photoFilePath = item.photoFilePath;
		creater = item.creater;
		destLog = item.destLog;
		destLan = item.destLan;
		createrIconName = item.createrIconName;
		createTime = item.createTime;
		noteText = item.noteText;
		noteImageNames = item.noteImageNames;
		destName = item.destName;
		destLanguageName = item.destLanguageName;

		// Must clear first because parseNoteImgsPath appends to whatever the list already holds.
		noteImgPathList.removeAll(noteImgPathList);
		parseNoteImgsPath();
	}

	public void addNoteImage(String dst) {
		noteImgPathList.add(dst);
		String nameStr = noteImgPathList.toString();
		// List.toString gives "[a.png, b.png]"; cutting from index 1 up to the first ']' leaves
		// "a.png, b.png".
		noteImageNames = nameStr.substring(1, nameStr.indexOf("]"));
	}

	public void removeNoteImage(String dst) {
		Log.v("", "88:removeNoteImage()");
		noteImgPathList.remove(dst);
		if (noteImgPathList.size() > 0) {
			noteImageNames = noteImgPathList.toString().substring(1,
					noteImgPathList.toString().indexOf("]"));
		} else {
			// An empty list stores null rather than an empty string, and parseNoteImgsPath skips
			// both.
			noteImageNames = null;
		}
	}

	public void parseNoteImgsPath() {
		if( noteImageNames == null || noteImageNames.length() == 0 )
			return;
		String originStr = noteImageNames;
		// entries are separated by ", " as produced by List.toString()
		while (originStr.length() > 0) {
			int firstCommaIndex = originStr.indexOf(',');
			if (firstCommaIndex == -1) {
				noteImgPathList.add(originStr);
				break;
			}
			String str = originStr.substring(0, firstCommaIndex);
			noteImgPathList.add(str);
			// Skips the comma and the space after it: for "d.jpeg, e.png" the first pass adds
			// "d.jpeg" and leaves "e.png", which the next pass adds whole.
			originStr = originStr.substring(firstCommaIndex+2,
					originStr.length());
		}
	}
}
