package com.aldevex.fragments;
