package com.belderix.bta.page.mine.tripartite_platform.activity;

/**
 * The Tmall Genie page: the account-linking page given in the "url" extra, titled by "title".
 */
public class TmallGenieActivity extends H5Activity {
}
