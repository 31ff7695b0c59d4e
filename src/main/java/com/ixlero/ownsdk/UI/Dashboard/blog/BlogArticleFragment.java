/*
 * Lists blog articles as title and plain-text preview rows. It fills first from the SliderHeader's
 * own list, then from a Storefront query of the blog found by handle. The articles field mirrors
 * the shown rows, so a tapped position maps straight to an article. That article opens as a "text"
 * WebDetailData in ArticleBlockFragment over the dashboard frame. The network result replaces the
 * list only when it found something or nothing is shown yet, so a failed or empty query never
 * wipes articles already on screen.
 */
package com.ixlero.ownsdk.UI.Dashboard.blog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.BlogArticle;
import com.ixlero.ownsdk.Data.More.WebDetailData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.helpcenter.ArticleBlockFragment;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.InfoRowAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.MoreListScreenBinding;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * The blog's articles: those the section already holds at once, then all of the settings' blog
 * (blog_posts.blog_handle) from the Storefront. A tap opens the article.
 */
public class BlogArticleFragment extends Fragment {

    final SliderHeader sliderHeader;
    MoreListScreenBinding blogBinding;
    InfoRowAdapter articleAdapter;
    /**
     * Kept in the same order as the adapter rows by showArticles; openArticle indexes it by row
     * position.
     */
    final ArrayList<BlogArticle> articles = new ArrayList<>();

    public BlogArticleFragment(SliderHeader sliderHeader) {
        this.sliderHeader = sliderHeader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        blogBinding = MoreListScreenBinding.inflate(inflater, container, false);
        String title = sliderHeader.getHeader_name();
        // The title falls back from the header name to the settings' "title", then to the string
        // resource.
        if (title.isEmpty() && Constants.blog_posts != null) title = Constants.blog_posts.optString("title");
        blogBinding.header.titleTv.setText(title.isEmpty() ? getString(R.string.blog_title) : title);
        blogBinding.header.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        blogBinding.listRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        articleAdapter = new InfoRowAdapter(getActivity(), new ArrayList<>(), this::openArticle);
        blogBinding.listRv.setAdapter(articleAdapter);
        showArticles(sliderHeader.getBlogArticleArrayList());
        loadArticles();
        return blogBinding.getRoot();
    }

    private void loadArticles() {
        // optString with a fallback gives "news" when the key is absent; missing settings also
        // give "news".
        String handle = Constants.blog_posts == null ? "news" : Constants.blog_posts.optString("blog_handle", "news");
        // Only the first 50 articles are requested, so later ones are never listed.
        Storefront.QueryRootQuery query = Storefront.query(Constants.directives, root -> root.blog(a -> a.handle(handle),
                b -> b.title().articles(a -> a.first(50), conn -> conn.edges(e -> e.node(n -> n.title().contentHtml())))));
        Handler main = new Handler(Looper.getMainLooper());
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            Storefront.Blog blog = null;
            // A failure or GraphQL errors leave blog null, so found stays empty.
            if (result instanceof GraphCallResult.Success && !((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getHasErrors())
                blog = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getBlog();
            ArrayList<BlogArticle> found = new ArrayList<>();
            if (blog != null) {
                for (Storefront.ArticleEdge edge : blog.getArticles().getEdges()) {
                    BlogArticle article = new BlogArticle();
                    article.setTitle(edge.getNode().getTitle());
                    // A null body becomes "", so Html.fromHtml later always gets a string.
                    article.setContentHtml(edge.getNode().getContentHtml() == null ? "" : edge.getNode().getContentHtml());
                    found.add(article);
                }
            }
            main.post(() -> {
                // Found nothing while articles are shown: keep them. Found nothing with none
                // shown: draw the empty state. Otherwise replace.
                if (isAdded() && (!found.isEmpty() || articles.isEmpty())) showArticles(found);
            });
            return Unit.INSTANCE;
        });
    }

    private void showArticles(ArrayList<BlogArticle> list) {
        // Copying before clear keeps this correct even when list is the articles field itself,
        // which clear would otherwise empty.
        ArrayList<BlogArticle> copy = new ArrayList<>(list);
        articles.clear();
        articles.addAll(copy);
        ArrayList<String[]> rows = new ArrayList<>();
        for (BlogArticle article : articles)
            rows.add(new String[]{article.getTitle(), android.text.Html.fromHtml(article.getContentHtml()).toString().trim()});
        articleAdapter.setData(rows);
        blogBinding.emptyTv.setText(R.string.blog_empty);
        blogBinding.emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openArticle(int position) {
        WebDetailData article = new WebDetailData();
        article.setTab_name(articles.get(position).getTitle());
        article.setTab_type("text");
        article.setContent_tab(articles.get(position).getContentHtml());
        // add, not replace, keeps this list underneath, so back returns to it.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.dashboardframe, new ArticleBlockFragment(article))
                .addToBackStack(null).commit();
    }
}
