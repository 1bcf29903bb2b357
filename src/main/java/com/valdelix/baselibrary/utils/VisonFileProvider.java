/*
 * Adds nothing to the support-library FileProvider; it inherits every behaviour.
 */
package com.valdelix.baselibrary.utils;

import android.support.v4.content.FileProvider;

public class VisonFileProvider extends FileProvider {
}
