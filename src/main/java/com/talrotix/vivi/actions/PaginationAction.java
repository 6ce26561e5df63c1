package com.talrotix.vivi.actions;

import android.content.Context;

import com.talrotix.vivi.model.Pagination;

/**
 * Loads one page of a list. A task runs once, so each further load takes a clone.
 */
public abstract class PaginationAction<T> extends AbstractAction<Pagination<T>> {

	protected int mPageNum;
	protected int mPageSize;

	public PaginationAction(Context cxt, int pageNum, int pageSize) {
		super(cxt);
		mPageNum = pageNum;
		mPageSize = pageSize;
	}

	public int getPageNum() {
		return mPageNum;
	}

	public int getPageSize() {
		return mPageSize;
	}

	protected abstract PaginationAction<T> cloneWithPage(int pageNum);

	public PaginationAction<T> cloneCurrentPageAction() {
		// The same page and size in a new task, since this one cannot run again.
		return cloneWithPage(mPageNum);
	}

	public PaginationAction<T> cloneNextPageAction() {
		// Asks for pageNum + 1 with the same size. Nothing here stops at the last page.
		return cloneWithPage(mPageNum + 1);
	}
}
