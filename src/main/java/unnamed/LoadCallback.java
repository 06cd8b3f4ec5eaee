package unnamed;

/**
 * Outcome of a load or download: onStart before it runs, then onSuccess, onFailure or onCancel.
 */
public abstract class LoadCallback<T> {

    public void onStart() {
    }

    public abstract void onSuccess(T result);

    public abstract void onFailure(int code, Exception e);

    public void onCancel() {
    }
}
