/*
 * Declares the adapter class; it has no members.
 */
package com.talvobex.education.adapter;

public class NewsFragmentTabAdapter {
}
