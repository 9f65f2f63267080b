/*
 * Declares an empty package-private class with no members.
 */
package com.android.common.utils;

class Placeholder {

}
