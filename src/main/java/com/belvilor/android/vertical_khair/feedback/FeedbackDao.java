/*
 * Singleton DAO for pending Feedback rows. It adds no queries of its own and relies on
 * AbstractDao's getAll and delete, as used by FeedbackTask.
 */
package com.belvilor.android.vertical_khair.feedback;

import com.belvilor.android.framework.store.dao.AbstractDao;

public class FeedbackDao extends AbstractDao<Feedback> {
	
	public FeedbackDao(){
		super(Feedback.class);
	}
	
	public static FeedbackDao getInstance() {
		return FeedbackDaoHolder.instance;
	}

	private static class FeedbackDaoHolder {
		private static FeedbackDao instance = new FeedbackDao();
	}
}
