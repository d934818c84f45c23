/*
 * Base for screens that need a logged-in user: each creation and each new intent checks
 * UserManager, then either calls the subclass's onSuccessfulAuth or opens LoginActivity for result
 * with request code 42.
 */
package com.lorrinor.paginegialle.dream;

import android.content.Intent;
import android.os.Bundle;

import it.evrelio.core.login.UserManager;

public abstract class AuthenticatedActivity
  extends PGActivity
{
  private void refreshAuth()
  {
    if (!UserManager.getInstance().isAuthenticated())
    {
      Intent intent = new Intent(this, LoginActivity.class);
      startActivityForResult(intent, 42);
      return;
    }
    onSuccessfulAuth();
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    case 42:
      // login was cancelled: leave the protected screen
      if (resultCode == 0)
      {
        finish();
        return;
      }
      // A login that returned without cancelling is checked again, so a user who is still
      // unauthenticated gets the login screen once more.
      refreshAuth();
      return;
    default: 
      return;
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    refreshAuth();
  }
  
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    refreshAuth();
  }
  
  protected abstract void onSuccessfulAuth();
}
