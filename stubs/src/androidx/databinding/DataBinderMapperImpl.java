// Stand-in for the mapper Android's build generates for data binding (this build generates none):
// as for a project with no binding layouts, it adds no mapper, so DataBindingUtil finds no binding.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
    }
}
