// Stand-in for the leocardz link-preview library: what a page fetch found (here only the page title).
package com.leocardz.link.preview.library;

public final class SourceContent {
    private boolean success;
    private String title = "";

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
