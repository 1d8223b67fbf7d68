/*
 * Serializable pair of two unchecked strings; the id and name carry only what the caller puts in
 * them.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * 菜品/套餐的明细或摘要图片：id 为 imageId，name 为图片路径
 */
public class DistrictModel implements Serializable {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
