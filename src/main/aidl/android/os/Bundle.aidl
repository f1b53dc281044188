package android.os;

// Bundle is a framework parcelable; declared here so that aidl can use it.
parcelable Bundle;
