/*
 * Holds a process-wide, mutable, nullable AppComponent in a companion field.
 */
package unnamed

class ConsentSdkHolder {
    companion object {
        var sharedInstance: AppComponent? = null
    }
}
