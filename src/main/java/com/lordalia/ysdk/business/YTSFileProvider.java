/*
 * Empty FileProvider subclass; all behavior comes from the support library.
 */
package com.lordalia.ysdk.business;

import android.support.v4.content.FileProvider;

public class YTSFileProvider extends FileProvider {
}
