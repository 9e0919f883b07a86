/*
 * Keeps the singer records loaded so far, together with the letter index and type id used to
 * request them and the total count. Position-based accessors return null when the index is out of
 * range instead of throwing. Icon URLs are built by appending "?fileid=" and the record's file id
 * to the picture URL head. isFinished compares the number of records loaded with total.
 */
package com.cynonex.MobileKTV.PickSong.Singer;

import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.data.SingerInfo;

import java.util.ArrayList;

public class SingerListData {
	/**
	 * Filled and cleared by SingerListModel when responses arrive; callers read it by position.
	 */
	public ArrayList<SingerInfo> datas = null;
	/**
	 * Set by SingerListModel after each successful response; isFinished compares the loaded size
	 * against it.
	 */
	public int total = 0;

	private String picUrlHead = null;
	private String letterIndex = null;
	private String singerTypeId = null;

	public void setLetterIndex(String letter) {
		this.letterIndex = letter;
	}

	public String getLetterIndex() {
		return this.letterIndex;
	}

	public void setSingerTypeId(String type) {
		this.singerTypeId = type;
	}

	public String getSingerTypeId() {
		return singerTypeId;
	}

	public SingerListData() {
		datas = new ArrayList<SingerInfo>();
	}

	/**
	 * 设置图片链接头
	 * 
	 * @param urlHead
	 */
	public void setPicUrlHead(String urlHead) {
		this.picUrlHead = urlHead;
	}

	/**
	 * 当前载入的歌手数量
	 * 
	 * @return
	 */
	public int size() {
		return this.datas.size();
	}

	/**
	 * 获取歌手ID
	 * 
	 * @param index
	 *            当前列表位置，范围 0~size()-1
	 * @return 歌手ID或null
	 */
	public String getSingerId(int index) {
		String singerId = null;
		// An out-of-range index returns null; e.g. with 20 records, index 20 gives null. The same
		// check guards the other getters.
		if (index < 0 || index >= this.size()) {
		} else {
			SingerInfo singer = this.datas.get(index);
			singerId = singer.singerId;
		}

		return singerId;
	}

	/**
	 * 获取歌手名称
	 * 
	 * @param index
	 *            当前列表位置，范围 0~size()-1
	 * @return 歌手名称或null
	 */
	public String getSingerName(int index) {
		String singerName = null;
		if (index < 0 || index >= this.size()) {
		} else {
			SingerInfo singer = this.datas.get(index);
			singerName = singer.singerName;
		}

		return singerName;
	}

	/**
	 * 获得歌手小图标ID
	 * 
	 * @param index
	 * @return
	 */
	public String getSingerMFid(int index) {
		String fid = null;
		if (index < 0 || index >= this.size()) {
		} else {
			SingerInfo singer = this.datas.get(index);
			fid = singer.mfId;
		}

		return fid;
	}

	/**
	 * 获得歌手大图标ID
	 * 
	 * @param index
	 * @return
	 */
	public String getSingerBFid(int index) {
		String fid = null;
		if (index < 0 || index >= this.size()) {
		} else {
			SingerInfo singer = this.datas.get(index);
			fid = singer.bfId;
		}

		return fid;
	}

	/**
	 * 获取歌手图标URL
	 * 
	 * @param index
	 *            当前列表位置，范围 0~size()-1
	 * @return 图标URL或null
	 */
	public String getSingerMIconUrl(int index) {
		String fid = this.getSingerMFid(index);
		// Whether the head and id are usable is decided by KTVTool.isPicUrlValid; when they are
		// not, no URL is built and null is returned.
		if (KTVTool.isPicUrlValid(picUrlHead, fid)) {
			return picUrlHead + "?fileid=" + fid;
		} else {
			return null;
		}
	}

	/**
	 * 获取歌手大图标URL
	 * 
	 * @param index
	 *            当前列表位置，范围 0~size()-1
	 * @return 图标URL或null
	 */
	public String getSingerBIconUrl(int index) {
		String iconUrl = null;

		// Here only a null head or a null file id gives null; no further check is made on either
		// value.
		if (this.picUrlHead == null) {
		} else {
			String fid = this.getSingerBFid(index);
			if (fid == null) {
			} else {
				iconUrl = this.picUrlHead + "?fileid=" + fid;
			}
		}

		return iconUrl;
	}

	/**
	 * 表示列表是否已载入最终数据
	 * 
	 * @return true:表示数据已载完
	 */
	public boolean isFinished() {
		// With total still 0 and no records, this reports true, so a list that has never loaded
		// counts as finished.
		if (this.size() >= this.total) {
			return true;
		} else {
			return false;
		}
	}
}
