/*
 * Lists the information pages from Constants.getWebDetailDataArrayList by name in an
 * InfoRowAdapter. A tap opens the page as an ArticleBlockFragment added over the dashboard frame
 * with a back stack entry. The empty text shows only when there are no pages.
 */
package com.ixlero.ownsdk.UI.Dashboard.helpcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlero.ownsdk.Data.More.WebDetailData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.InfoRowAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.MoreListScreenBinding;

import java.util.ArrayList;

/** The help articles: the store's information pages of the settings (web_details); a tap opens one. */
public class HelpCenterFragment extends Fragment {

    MoreListScreenBinding helpBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpBinding = MoreListScreenBinding.inflate(inflater, container, false);
        helpBinding.header.titleTv.setText(R.string.help_center_title);
        helpBinding.header.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ArrayList<WebDetailData> articles = Constants.getWebDetailDataArrayList();
        ArrayList<String[]> rows = new ArrayList<>();
        // Each row is a name with an empty value. Rows follow the order of the articles list, so a
        // row's position picks the same article on tap.
        for (WebDetailData article : articles) rows.add(new String[]{article.getTab_name(), ""});
        helpBinding.listRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        helpBinding.listRv.setAdapter(new InfoRowAdapter(getActivity(), rows, position -> requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .add(R.id.dashboardframe, new ArticleBlockFragment(articles.get(position)))
                .addToBackStack(null).commit()));
        helpBinding.emptyTv.setText(R.string.help_center_empty);
        helpBinding.emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        return helpBinding.getRoot();
    }
}
