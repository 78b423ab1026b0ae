package com.welvelio.cleaner.activity;
// LOCAL SHIM (issue 10 brings the real one) - never commit
public class JunkActivityNew extends android.app.Activity {}
