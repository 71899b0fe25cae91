// Stand-in for the EasyFloat library (com.lzf.easyfloat), which no registry serves.
package com.lzf.easyfloat.interfaces;

public interface OnPermissionResult {
    void permissionResult(boolean isOpen);
}
