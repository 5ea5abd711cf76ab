/*
 * Mutable paging state that a list screen keeps between requests. Nothing here parses or checks
 * values, so the caller keeps currentPage within totalPages, and loading is only what the caller
 * last set. getTotalPage and setTotalPage delegate to the plural forms, so both names read and
 * write one field.
 */
package com.talsabex.camera.community.bean;

/** Paging of one community list: the last page shown, how many there are, and a request pending. */
public class PageState {

    private int currentPage;
    private int totalPages;
    private boolean loading;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalPage() {
        return getTotalPages();
    }

    public void setTotalPage(int totalPages) {
        setTotalPages(totalPages);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
