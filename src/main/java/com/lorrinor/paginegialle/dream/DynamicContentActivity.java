/*
 * Generic host that shows a single Fragment chosen by the launching intent. newInstance stores the
 * fragment's canonical class name, a toolbar flag and optional arguments as extras. onCreate then
 * applies an optional theme, reads those extras into fields, picks a layout with or without its
 * own toolbar, and hands createFragment the name, the arguments and R.id.fragment.
 */
package com.lorrinor.paginegialle.dream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

public class DynamicContentActivity
  extends PGActivity
{
  private String fragmentName;
  private boolean hasEmbeddedToolbar;
  private Bundle fragmentArguments;
  private Toolbar toolbar;
  
  public static <T extends Fragment> Intent newInstance(Activity parentActivity, Class<T> fragmentContent, boolean hasEmbeddedToolbar)
  {
    Intent intent = new Intent(parentActivity, DynamicContentActivity.class);
    intent.putExtra("DynamicContentActivity.fragmentName", fragmentContent.getCanonicalName());
    intent.putExtra("DynamicContentActivity.hasEmbeddedToolbar", hasEmbeddedToolbar);
    return intent;
  }
  
  public static <T extends Fragment> Intent newInstance(Activity parentActivity, Class<T> fragmentContent, boolean hasEmbeddedToolbar, Bundle fragmentArguments)
  {
    // The fragment arguments are put into the intent on top of the three-argument form.
    Intent intent = newInstance(parentActivity, fragmentContent, hasEmbeddedToolbar);
    intent.putExtra("DynamicContentActivity.fragmentArguments", fragmentArguments);
    return intent;
  }
  
  /**
   * Defaults hasEmbeddedToolbar to true, the same default fetchArgs uses when the extra is absent.
   */
  public static <T extends Fragment> Intent newInstance(Activity parentActivity, Class<T> fragmentContent)
  {
    return newInstance(parentActivity, fragmentContent, true);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Order matters: the theme is set before any layout is inflated, and fetchArgs fills the
    // fields that setupToolbar and setupFragment read.
    super.onCreate(savedInstanceState);
    setupTheme();
    fetchArgs();
    setupToolbar();
    setupFragment(savedInstanceState);
  }
  
  private void setupFragment(Bundle savedInstanceState)
  {
    // On recreation the fragment manager restores the existing fragment, so a new one is created
    // only on first launch.
    if (savedInstanceState == null) {
      createFragment(this.fragmentName, this.fragmentArguments, R.id.fragment);
    }
  }
  
  private void setupToolbar()
  {
    // True means the activity uses the layout without a toolbar; false inflates one and installs
    // it as the support action bar.
    if (!this.hasEmbeddedToolbar)
    {
      setContentView(R.layout.activity_fragment_noads);
      this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
      setSupportActionBar(this.toolbar);
      return;
    }
    setContentView(R.layout.activity_fragment_noads_notoolbar);
  }
  
  private void setupTheme()
  {
    if (getIntent().hasExtra("DynamicContentActivity.theme")) {
      setTheme(getIntent().getIntExtra("DynamicContentActivity.theme", R.style.Theme_Pg));
    }
  }
  
  private void fetchArgs()
  {
    this.fragmentName = getIntent().getStringExtra("DynamicContentActivity.fragmentName");
    this.hasEmbeddedToolbar = getIntent().getBooleanExtra("DynamicContentActivity.hasEmbeddedToolbar", true);
    // Stays null when no arguments were passed.
    this.fragmentArguments = getIntent().getBundleExtra("DynamicContentActivity.fragmentArguments");
  }
}
