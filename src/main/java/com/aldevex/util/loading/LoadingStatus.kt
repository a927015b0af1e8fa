package com.aldevex.util.loading

//Represent different states of the loading process
sealed class LoadingStatus
