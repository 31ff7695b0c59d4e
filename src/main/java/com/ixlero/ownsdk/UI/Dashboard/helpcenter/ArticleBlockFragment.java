/*
 * Displays a single WebDetailData passed in the arguments. Its tab name becomes the header title,
 * and its body goes to a web view with JavaScript on. A tab type of "url" loads the URL; any other
 * type renders the content string as HTML.
 */
package com.ixlero.ownsdk.UI.Dashboard.helpcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixlero.ownsdk.Data.More.WebDetailData;
import com.ixlero.ownsdk.databinding.FragmentArticleBlockBinding;

/** One article (a help page of the settings, or a blog article): its title and its HTML or URL in a web view. */
public class ArticleBlockFragment extends Fragment {

    WebDetailData article;
    FragmentArticleBlockBinding articleBinding;

    public ArticleBlockFragment() {
    }

    public ArticleBlockFragment(WebDetailData article) {
        Bundle arguments = new Bundle();
        // The article travels as a Serializable argument so the fragment can be rebuilt through
        // the empty constructor.
        arguments.putSerializable("article", article);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        articleBinding = FragmentArticleBlockBinding.inflate(inflater, container, false);
        article = (WebDetailData) getArguments().getSerializable("article");
        articleBinding.header.titleTv.setText(article.getTab_name());
        articleBinding.header.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        articleBinding.webView.getSettings().setJavaScriptEnabled(true);
        if (article.getTab_type().equals("url"))
            articleBinding.webView.loadUrl(article.getUrl_tab());
        else
            articleBinding.webView.loadDataWithBaseURL("", article.getContent_tab(), "text/html", "utf-8", "");
        return articleBinding.getRoot();
    }
}
