// Stands in for the Android Gradle plugin: a build variant; each output holds its outputFile and baseName.
package com.android.build.gradle.api

import com.android.builder.model.SigningConfig

class ApplicationVariant {
    String name
    String baseName
    SigningConfig signingConfig
    List outputs = []
}
