/*
 * Gives parsers a base that only passes the feature bit mask to JsonParser.
 */
package com.zhuge;

import com.fasterxml.jackson.core.JsonParser;

public abstract class MinimalParser extends JsonParser {
    protected MinimalParser(int features) {
        super(features);
    }
}
