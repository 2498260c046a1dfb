// Stand-in for permissions.dispatcher.GrantableRequest (PermissionsDispatcher 3.x): a request whose
// target method takes arguments, run by grant() once the permission is given.
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {
    void grant();
}
