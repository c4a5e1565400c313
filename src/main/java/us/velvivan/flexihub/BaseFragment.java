/*
 * Base fragment whose Refresh hook does nothing unless a subclass overrides it.
 */
package us.velvivan.flexihub;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment
{
    public void Refresh()
    {
    }
}
