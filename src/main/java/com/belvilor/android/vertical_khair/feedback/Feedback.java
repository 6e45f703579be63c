package com.belvilor.android.vertical_khair.feedback;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Feedback queued locally for upload. FeedbackTask deletes a row only after the server answers
 * 200.
 */
@DatabaseTable(tableName = "feedback")
public class Feedback {

	@DatabaseField(generatedId = true)
	public long id;

	@DatabaseField
	public String info;
	
	@DatabaseField
	public String contact;
	
	@DatabaseField
	public String sessId;
	
	@DatabaseField
	public int feedbackType;
	
	@DatabaseField
	public String messageId;
	
	@DatabaseField
	public String preInfoIds;

	/**
	 * videoTitle and videoUrl are sent only when videoWid is non-empty.
	 */
	@DatabaseField
	public String videoWid;
	
	@DatabaseField
	public String videoTitle;
	
	@DatabaseField
	public String videoUrl;
}
