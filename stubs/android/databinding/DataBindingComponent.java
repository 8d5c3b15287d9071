// Stand-in for the data binding compiler's per-app output: the empty component interface it generates.
package android.databinding;

public interface DataBindingComponent {
}
