// Stand-in for the leocardz link-preview library: fetches a page with jsoup on a background thread and reads its <title>.
package com.leocardz.link.preview.library;

import org.jsoup.Jsoup;

import java.io.IOException;

public final class TextCrawler {
    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onPre();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SourceContent content = new SourceContent();
                try {
                    content.setTitle(Jsoup.connect(url).get().title());
                    content.setSuccess(true);
                } catch (IOException | IllegalArgumentException e) {
                    content.setSuccess(false);
                }
                callback.onPos(content, content.getTitle().isEmpty());
            }
        }, "TextCrawler");
        thread.setDaemon(true);
        thread.start();
    }
}
