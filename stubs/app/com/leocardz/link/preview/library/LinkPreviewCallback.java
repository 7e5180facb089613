// Stand-in for the leocardz link-preview library: callbacks around one page fetch.
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {
    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
