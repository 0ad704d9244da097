/*
 * Subclasses the support-library FileProvider without adding any behavior of its own.
 */
package ir.solreza.rightel.util;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
