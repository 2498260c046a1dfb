package android.support.v4.app;

/**
 * A DialogFragment whose show and dismiss also work after the host has saved its state (for
 * example when a network reply arrives while the app is in the background): both commit allowing
 * state loss instead of throwing IllegalStateException. It sits in the support package to set the
 * package-private flags DialogFragment.show keeps.
 */
public class SafeDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        // The same flags DialogFragment.show sets, so that a later dismiss of this fragment
        // removes it.
        mDismissed = false;
        mShownByMe = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
