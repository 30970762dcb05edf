/*
 * Stand-in for CodePush (react-native-code-push, an npm package with no Maven artifact): the JS bundle
 * React Native loads. No update is ever downloaded here, so it is the bundle shipped in the app's assets.
 */
package com.microsoft.codepush.react;

public class CodePush {
    public static String getJSBundleFile() {
        return "assets://index.android.bundle";
    }
}
