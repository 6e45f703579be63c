package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "search_history")
public class SearchHistory implements Serializable, Comparable<SearchHistory> {

	private static final long serialVersionUID = -1227939717518142102L;
	@DatabaseField(id = true, canBeNull = false)
	public String keyword;
	@DatabaseField
	public int frequency;
	@DatabaseField
	public long updateTime;

	public SearchHistory() {
	}

	public SearchHistory(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int compareTo(SearchHistory another) {
		if (frequency != another.frequency) {
			return frequency > another.frequency ? -1 : 1;
		}
		return updateTime == another.updateTime ? 0 : (updateTime > another.updateTime ? -1 : 1);
	}
}
