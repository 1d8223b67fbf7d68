package com.alvalix.entity;

/**
 * 系统音乐
 * @Package com.alvalix.entity
 */
public class SystemMusicInfo {
	/**
	 * No accessors, so these fields can only be read or set by reflection.
	 */
	private String musicId;
	private String musicName;
	
}
