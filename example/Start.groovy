// Stands in for the Gradle launcher: evaluates build.gradle here and runs the named tasks' actions.
import org.gradle.testfixtures.ProjectBuilder

try {
    def project = ProjectBuilder.builder().withProjectDir(new File('example').absoluteFile)
            .withGradleUserHomeDir(new File('target/gradle-home')).build()
    project.apply from: 'build.gradle'
    project.projectEvaluationBroadcaster.afterEvaluate(project, project.state)
    args.each { name ->
        def task = project.tasks.getByName(name)
        task.actions.each { it.execute(task) }
    }
} catch (e) {
    while (e.cause) e = e.cause
    System.err.println "FAILED: $e.message"
    System.exit(1)
}
// Gradle's threads keep the JVM alive.
System.exit(0)
