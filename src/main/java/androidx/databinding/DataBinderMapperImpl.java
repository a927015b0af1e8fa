/*
 * Its package-private constructor adds the app package's mapper once; MergedDataBinderMapper's
 * lookups then go through that mapper.
 */
package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name: it hands every lookup on to the app's mapper
 * and, through it, to the libraries' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.aldevex.DataBinderMapperImpl());
    }
}
