package com.lorrinor.paginegialle.dream;

import java.util.Date;

public final class BuildConfig
{
  public static final Date BUILD_TIME = new Date(1526660827358L);
}
