package csdk.gluads;

/** Settings handed to each SDK's start; none are read yet. */
public class CustomSettings {
}
