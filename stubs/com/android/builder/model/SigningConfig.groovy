// Stands in for the Android Gradle plugin: a variant's signing settings.
package com.android.builder.model

class SigningConfig {
    String keyAlias
    String keyPassword
    String storePassword
    File storeFile
}
