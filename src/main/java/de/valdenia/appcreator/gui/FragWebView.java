/*
 * Wraps a WebViewHtml that shows the given content and passes the back press and refresh to it.
 * The back press goes back in the page history when possible and reports whether it did, and
 * refresh reloads the same content.
 */
package de.valdenia.appcreator.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.Content;

public class FragWebView extends Fragment {

    private WebViewHtml webView;
    private final Content content;

    public FragWebView(Content content) {
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_webview, container, false);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.webview_progressbar);
        webView = (WebViewHtml) view.findViewById(R.id.webview_webview);
        webView.setProgressbar(progressBar);
        webView.loadContent(content);
        return view;
    }

    public boolean backPressed() {
        // True means the web view went back, so the caller should not handle the press any
        // further.
        return (webView.goBackIfPossible());
    }

    public void refresh() {
        webView.loadContent(content);
    }

}
