// Stands in for the Android Gradle plugin: the android extension, holding the app's variants.
package com.android.build.gradle

import com.android.build.gradle.api.ApplicationVariant
import org.gradle.api.DomainObjectSet
import org.gradle.api.model.ObjectFactory

import javax.inject.Inject

class AppExtension {
    final DomainObjectSet<ApplicationVariant> applicationVariants

    @Inject
    AppExtension(ObjectFactory objects) {
        applicationVariants = objects.domainObjectSet(ApplicationVariant)
    }
}
