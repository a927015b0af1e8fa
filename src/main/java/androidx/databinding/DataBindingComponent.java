package androidx.databinding;

/**
 * The component the data-binding compiler generates for an app. This app's binding adapters are
 * all static, so it has no getters; bindings only pass it through.
 */
public interface DataBindingComponent {
}
