package com.pelralin.eatz.android.model;

public class PhoneNumberModel {

}
