/*
 * Implements GoogleSignInApi by forwarding each call to static methods on zze. The sign-in intent
 * is built from the client's Context plus the GoogleSignInOptions that getSignInOptions reads from
 * the client. Parsing a result needs only the returned Intent, and revoking access passes the
 * client together with its Context.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApiImpl
  implements GoogleSignInApi
{
  private GoogleSignInOptions getSignInOptions(GoogleApiClient client)
  {
    return client.zza(Auth.zzaiU).zzrt();
  }
  
  public Intent getSignInIntent(GoogleApiClient client)
  {
    return zze.zza(client.getContext(), getSignInOptions(client));
  }
  
  public GoogleSignInResult getSignInResultFromIntent(Intent intent)
  {
    return zze.getSignInResultFromIntent(intent);
  }
  
  public PendingResult<Status> revokeAccess(GoogleApiClient client)
  {
    return zze.zzb(client, client.getContext());
  }
}
