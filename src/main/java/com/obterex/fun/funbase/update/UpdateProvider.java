/*
 * FileProvider subclass that adds nothing and inherits all content URI handling.
 */
package com.obterex.fun.funbase.update;

import androidx.core.content.FileProvider;

public class UpdateProvider extends FileProvider {
}
