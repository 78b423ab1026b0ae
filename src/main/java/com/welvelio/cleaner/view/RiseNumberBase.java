/*
 * Contract for a rising-number view: the number and duration setters return the view for chaining,
 * the end callback is set, then start runs.
 */
package com.welvelio.cleaner.view;

public interface RiseNumberBase {
  RiseNumberTextView withNumber(float number);
  RiseNumberTextView withNumber(int number);

  RiseNumberTextView setDuration(long base);

  void setOnEnd(RiseNumberTextView.EndListener callback);

  void start();
}
