// Stand-in for the androidx databinding runtime's androidx.databinding.DataBindingComponent: the binding adapters' holder.
package androidx.databinding;

public interface DataBindingComponent {
}
