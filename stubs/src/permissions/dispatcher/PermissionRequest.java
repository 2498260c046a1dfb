// Stand-in for permissions.dispatcher.PermissionRequest (PermissionsDispatcher 3.x); the served 4.x
// takes androidx Fragments while this code passes support Fragments.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
