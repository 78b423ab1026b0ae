package com.welvelio.cleaner.activity;
// LOCAL SHIM (issue 10 brings the real one) - never commit
public class BoostActivityNew extends android.app.Activity {}
